package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Payload of the "action_sys_manage" broadcast, carried under "fourmodel"; the receiver reads no
 * field of it.
 */
public class TFourModels implements Serializable{

	private static final long serialVersionUID = 1L;

}
