package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class MsgDeleteResponse extends TogetherResponse {
}
