/*
 * Declares an empty public class named test with no members.
 */
package com.lannevio.uniapp.common.utils;

public class test {
}
