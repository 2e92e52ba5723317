package cn.drarorio.jobs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import cn.drarorio.common.http.UtilHttpRequest;

/**
 * Robolectric keeps the app's classes (and their static fields) from one test to the next, while
 * each test starts the REST stand-in on a new port: the retrofit services that UtilHttpRequest and
 * RetrofitInstance built for the last test's address are dropped, as a new app process would.
 */
class EStatics {
    static void ForgetHttpServices() throws Exception {
        for (Class<?> cls : new Class<?>[]{UtilHttpRequest.class,
                Class.forName(RetrofitInstanceName())}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static String RetrofitInstanceName() {
        return UtilHttpRequest.class.getPackage().getName() + ".RetrofitInstance";
    }
}
