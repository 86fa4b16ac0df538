/*
 * Empty BaseResponse subclass: it adds no fields or parsing of its own.
 */
package com.selnotor.other;

public class DefaultResponse extends BaseResponse {

}
