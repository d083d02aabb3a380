// PLACEHOLDER: owned by wallet
package com.ralneria.coolplay.widget;

public class BottomDialog {
}
