/*
 * Looks up Android resource ids by type and name at run time. Most getters pass a fixed type such
 * as id, string or layout to getResourceIdByName, which asks Resources.getIdentifier within the
 * context's package and gives 0 when nothing matches or the call throws. The styleable helpers
 * instead read fields of the app's generated R class by reflection. Failures are printed and
 * become 0 or null instead of propagating.
 */
package com.daltedex.network.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourseIdUtils {

    public static int getId(Context context, String id_name) {
        return getResourceIdByName(context, "id", id_name);
    }

    public static int getStyleByName(Context context,String style_name){
         return getResourceIdByName(context,"style",style_name);
    }

    public static int getStringId(Context context,String stringid){
        return getResourceIdByName(context, "string", stringid);
    }

    public static int getColorId(Context context, String colorname) {
        return getResourceIdByName(context, "color", colorname);
    }

    public static int getStringArrayId(Context context,String stringarrayname){
        return  getResourceIdByName(context,"array",stringarrayname);
    }

    public static int getDimenId(Context context,String dimenname){
        return getResourceIdByName(context,"dimen",dimenname);
    }

    public static int getDrawableId(Context context, String drawable_name) {
        return getResourceIdByName(context, "drawable", drawable_name);
    }

    public static int getLayoutId(Context context, String layout_name) {
        return getResourceIdByName(context, "layout", layout_name);
    }

    public static int getAnimId(Context context, String anim_name) {
        return getResourceIdByName(context, "anim", anim_name);
    }

    public static int getStyleableByName(Context context, String styleable_name) {
        return getResourceIdByName(context, "styleable", styleable_name);
    }

    /**
     * Returns the int array stored under that name in the app's R.styleable class, or null if R,
     * the styleable class or the field can't be found.
     */
    public static int[] getStyleableArray(Context context, String styleable_name) {
        return getResourceIDsByName(styleable_name, "styleable", context.getPackageName());
    }


    /**
     * Same lookup as the three-argument overload, but resolved in the given package instead of the
     * context's own; 0 means no match.
     */
    public static int getResourceIdByName(Context context, String type, String name,String packageName) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Uses the context's own package name; 0 means no match.
     */
    public static int getResourceIdByName(Context context, String type, String name) {
        int id = 0;
        try {
            String packageName = context.getPackageName();
            id = context.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Looks up a styleable int array in the app's R$styleable class by field name.
     */
    public static int[] getStyleableIntArray(Context context, String fieldName) {
        try {
            // R$styleable is the binary name of the nested class R.styleable, which Class.forName
            // needs instead of the dotted source name.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                String name = field.getName();
                if (name.equals(fieldName)) {
                    // The field is static, so get takes null; a matching field that is not an int
                    // array throws ClassCastException, which is caught, and null is returned.
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a styleable attribute index in the app's R.styleable class by field name.
     */
    public static int getStyleableFieldId(Context context, String fieldName) {
        // For package a.b this loads a.b.R, finds its nested class named styleable and returns the
        // named field as an int. A miss returns 0, which is also the index value of a styleable's
        // first attribute. An int array field under that name fails the Integer cast and is
        // caught.
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals("styleable")) {

                    for (Field field : childClass.getFields()) {
                        String name = field.getName();
                        if (name.equals(fieldName)) {
                            return (Integer) field.get(null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gives null when R, the matching nested class or the field is not found.
     */
    private static int[] getResourceIDsByName(String keyWord, String typeName,String packageName ) {
        int[] ids = null;
        try {
            Class[] classes = Class.forName(packageName + ".R").getClasses();
            Class typeClass = null;
            for (int i = 0; i < classes.length; i++) {
                // getName gives for example a.b.R$styleable, so splitting on the dollar sign
                // leaves the nested class name at index 1.
                String[] nameParts = classes[i].getName().split("\\$");
                if (nameParts.length >= 2 && nameParts[1].equals(typeName)) {
                    typeClass = classes[i];
                    break;
                }
            }
            if (typeClass != null) {
                Field field = typeClass.getField(keyWord);
                // The field is static, so the object passed to get is ignored.
                ids = (int[]) field.get(keyWord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }
}
