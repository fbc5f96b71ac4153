/*
 * Singleton registry that maps each FieldType.Type to one shared handler instance. The map is
 * filled eagerly when the class loads, so lookups made through getInstance, including
 * BaseTypeAction's RealInterface path, always see it complete. None of the handler classes shown
 * has fields, so a single instance can serve every field of its type.
 */
package com.eldalin.onkioskfsr.common.entity.infotype;

import com.eldalin.onkioskfsr.common.entity.annotation.FieldType;

import java.util.HashMap;

public class TypeActionManager {
    private static TypeActionManager sTypeActionManager = new TypeActionManager();
    private HashMap<FieldType.Type, TypeAction> mTypeMap = new HashMap<FieldType.Type, TypeAction>();

    private TypeActionManager() {
        mTypeMap.put(FieldType.Type.INTEGER, new IntegerType());
        mTypeMap.put(FieldType.Type.BOOLEAN, new BooleanType());
        mTypeMap.put(FieldType.Type.FLOAT, new FloatType());
        // STRING has no subclass of its own and uses the base behaviour directly.
        mTypeMap.put(FieldType.Type.STRING, new BaseTypeAction());
        mTypeMap.put(FieldType.Type.LONG, new LongType());
        mTypeMap.put(FieldType.Type.BASEINFO, new BaseInfoType());
        mTypeMap.put(FieldType.Type.BASEINFO_ARRAY, new BaseInfoArrayType());
        mTypeMap.put(FieldType.Type.OBJECT, new ObjectType());
    }

    public static TypeActionManager getInstance() {
        return sTypeActionManager;
    }

    /**
     * Returns null for any type that was not put into the map in the constructor.
     */
    public TypeAction getTypeAction(FieldType.Type type) {
        return mTypeMap.get(type);
    }
}
