/*
 * An empty class with no fields or methods; it holds nothing.
 */
package com.ralneria.coolplay.domain;

public class OrderReceiveInfo {
}
