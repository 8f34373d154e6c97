/*
 * Maps each product reference string to whether the product is three-phase. Each constant stores
 * the reference text it is matched by and a three-phase flag. isThreePhase scans every constant in
 * declaration order and compares the argument with that stored text, not with the constant's Java
 * name.
 */
package com.fenvozo.smartlink.model.group;

public enum PowerTagProductTypeEnum {
    A9MEM1520("A9MEM1520", false),
    A9MEM1521("A9MEM1521", false),
    A9MEM1522("A9MEM1522", false),
    A9MEM1540("A9MEM1540", true),
    A9MEM1541("A9MEM1541", true),
    A9MEM1542("A9MEM1542", true),
    A9MEM1543("A9MEM1543", true),
    A9MEM1560("A9MEM1560", false),
    A9MEM1561("A9MEM1561", false),
    A9MEM1562("A9MEM1562", false),
    A9MEM1563("A9MEM1563", false),
    A9MEM1570("A9MEM1570", true),
    A9MEM1571("A9MEM1571", true),
    A9MEM1572("A9MEM1572", true),
    A9MEM1580("A9MEM1580", true),
    A9MEM1590("A9MEM1590", true),
    A9MEM1591("A9MEM1591", true),
    A9MEM1592("A9MEM1592", true),
    A9MEM1593("A9MEM1593", true),

    LV434020("LV434020", false),
    LV434021("LV434021", false),
    LV434022("LV434022", false),
    LV434023("LV434023", false),

    R9M20("R9M20", false),
    R9M21("R9M21", false),
    R9M22("R9M22", false),
    R9M40("R9M40", true),
    R9M41("R9M41", true),
    R9M42("R9M42", true),
    R9M43("R9M43", true),

    R9M60("R9M60", false),
    R9M70("R9M70", true),

    EKO01824("EKO01824", false),
    EKO01826("EKO01826", true),

    EKO01825("EKO01825", true),

    /**
     * The stored reference drops the CL_ prefix, because a Java identifier cannot begin with a
     * digit, so lookups must pass the text without it.
     */
    CL_4CBEM1("4CBEM1", false),
    CL_4CBEM2T("4CBEM2T", false),
    CL_4CBEM2B("4CBEM2B", false),
    CL_4CBEM3("4CBEM3", true),
    CL_4RCBEM2T("4RCBEM2T", false),
    CL_4RCBEM2B("4RCBEM2B", false),
    CL_4RCBEM4("4RCBEM4", false),
    CL_4RCBEM2("4RCBEM2", true);


    private final String name;
    private final boolean is_3p;


    PowerTagProductTypeEnum(String name, boolean is_3p) {
        this.name = name;
        this.is_3p = is_3p;
    }

    /**
     * Returns false for single-phase products and also for any unknown or null reference, because
     * equals on a null argument fails for every constant.
     */
    public static boolean isThreePhase(String name) {
        for (PowerTagProductTypeEnum type : PowerTagProductTypeEnum.values()) {
            if (type.name.equals(name)) {
                return type.is_3p;
            }
        }
        return false;
    }
}
