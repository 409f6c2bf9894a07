/*
 * Declares a class with no fields or methods.
 */
package jie.android.zjsx.utils;

public class ScreenPower {

}
