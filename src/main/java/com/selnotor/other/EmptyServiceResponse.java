/*
 * Response type that adds no fields or behaviour to BaseResponse.
 */
package com.selnotor.other;

public class EmptyServiceResponse extends BaseResponse {

}
