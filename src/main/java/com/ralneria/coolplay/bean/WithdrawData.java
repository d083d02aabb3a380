/*
 * An empty type: it declares no fields, so it carries no data.
 */
package com.ralneria.coolplay.bean;

public class WithdrawData {
}
