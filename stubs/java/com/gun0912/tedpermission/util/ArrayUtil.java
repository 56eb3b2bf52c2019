// Stand-in for TedPermission's ArrayUtil.
package com.gun0912.tedpermission.util;

public final class ArrayUtil {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
