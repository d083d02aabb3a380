/*
 * An empty class; its instances carry no data beyond their type.
 */
package com.ralneria.coolplay.event;

public class UserInfoChangeEvent {
}
