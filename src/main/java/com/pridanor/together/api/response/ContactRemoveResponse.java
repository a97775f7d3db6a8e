/*
 * Response type with no fields of its own beyond TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class ContactRemoveResponse extends TogetherResponse {
}
