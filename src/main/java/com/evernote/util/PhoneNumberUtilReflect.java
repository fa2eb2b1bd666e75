/*
 * Reaches the phone-number library bundled in the platform through reflection. The static block
 * looks up the classes and methods once and obtains the util singleton, and the public methods
 * call through invokeSafely. If any lookup fails, available stays false and invokeSafely returns
 * null without calling into the library.
 */
package com.evernote.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import logging.Logger2;
/**
 * Helper class to reflectively load the Android included PhoneNumberUtils class that is hidden
 * from the API.
 */
public class PhoneNumberUtilReflect {
    protected static final Logger2 logger = new Logger2(PhoneNumberUtilReflect.class.getSimpleName(), null);

    private static Class<?> phoneNumberClass;            //Phonenumber$PhoneNumber
    private static Class<? extends Enum> formatEnumClass;   //PhoneNumberUtil$PhoneNumberFormat
    private static Class<?> utilClass;                   //PhoneNumberUtil

    private static Method formatMethod;
    private static Method isValidForRegionMethod;

    private static Object utilInstance;

    private static boolean available;

    public final static int NONE = 0;

    static {
        try {
            phoneNumberClass = Class.forName("com.android.i18n.phonenumbers.Phonenumber$PhoneNumber");
            formatEnumClass = (Class<? extends Enum>) Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil$PhoneNumberFormat");

            utilClass = Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil");

            // Instance methods, invoked on utilInstance
            utilClass.getMethod("parse", String.class, String.class);
            formatMethod = utilClass.getMethod("format", phoneNumberClass, formatEnumClass);

            utilClass.getMethod("isValidNumber", phoneNumberClass);
            isValidForRegionMethod = utilClass.getMethod("isValidNumberForRegion", phoneNumberClass, String.class);

            utilClass.getMethod("getRegionCodeForNumber", phoneNumberClass);

            // Static methods
            Method getInstance = utilClass.getMethod("getInstance");
            // Passes null as the target because getInstance is static.
            utilInstance = getInstance.invoke(null);

            available = true;
        } catch (Exception e) {
            logger.error("error reflectively loading PhoneNumberUtil", e);
            available = false;
        }
    }

    public static String formatNumber(final Object phoneNumber, final String formatName) {
        // formatName must exactly match a constant name of the format enum; otherwise Enum.valueOf
        // throws IllegalArgumentException before any invocation.
        Object result = invokeSafely(formatMethod, phoneNumber, Enum.valueOf(formatEnumClass, formatName));

        return result.toString();
    }

    public static boolean isValidForRegion(final Object phoneNumber, final String regionCode) {
        Object result = invokeSafely(isValidForRegionMethod, phoneNumber, regionCode);

        return (Boolean) result;
    }

    /**
     * Returns null when the helper is unavailable or the call fails. A NumberParseException thrown
     * by the library is dropped silently, while any other cause is logged.
     */
    private static <T> T invokeSafely(final Method method, final Object... args) {
        T result = null;
        if (available) {
            try {
                result = (T) method.invoke(utilInstance, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();

                // Only report if it's not a NumberParseException.
                if (t != null && !t.getClass().getName().equals("com.android.i18n.phonenumbers.NumberParseException")) {
                    logger.error(method.getName() + " threw", t);
                }
            } catch (Exception e) {
                logger.error("error invoking " + method.getName(), e);
            }
        }

        return result;
    }


}
