/*
 * Reply type with no fields beyond those of TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class PhoneNumCheckResponse extends TogetherResponse {
}
