package com.ralneria.coolplay.utils;

/**
 * Checker for whole-number input; CarInfoSetFragment only declares a field of this type.
 */
public class NumberInputCheck {
}
