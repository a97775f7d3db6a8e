package com.pridanor.together.location;

public abstract interface StateListener {
    public abstract void onProgress(int progress);

    public abstract void onFinish();

    public abstract void onStart();

    public abstract void onStop();
}
