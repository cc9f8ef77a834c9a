/*
 * Declares an interface with no members, so implementing it adds no constants or methods.
 */
package com.ld.smb.common.constant;

public interface ServerConstant {

}
