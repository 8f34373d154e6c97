/*
 * A fixed set of business-sector choices built as constants of a plain class. Each one pairs a key
 * string (wsKey) with an Android string resource id for its label, plus a flag saying whether the
 * choice needs extra text input. values lists the ordinary sectors in declaration order. It leaves
 * out the prompt entry SELECTOR and the free-input entry OTHER, so a list built from values alone
 * contains neither.
 */
package com.fenvozo.smartlink.model.user;

import com.fenvozo.smartlink.R;

public class BusinessEnum extends UserInfoEnum {

    /**
     * Carries an empty key and the question string, so it acts as the unselected prompt rather
     * than a real sector.
     */
    public static final BusinessEnum SELECTOR = new BusinessEnum("", R.string.business_question, false);
    public static final BusinessEnum AGRICULTURE = new BusinessEnum("agriculture", R.string.agriculture, false);
    public static final BusinessEnum ANIMAL_BREEDING = new BusinessEnum("animal_breeding", R.string.animal_breeding, false);
    public static final BusinessEnum ART_SHOW_RECREATION = new BusinessEnum("art_show_recreation", R.string.art_show_recreation, false);
    public static final BusinessEnum BAKERIE = new BusinessEnum("bakerie", R.string.bakerie, false);
    public static final BusinessEnum BEVERAGE_MANUFACTURING = new BusinessEnum("beverage_manufacturing", R.string.beverage_manufacturing, false);
    public static final BusinessEnum BUTCHERY = new BusinessEnum("butchery", R.string.butchery, false);
    public static final BusinessEnum CONVENIENCE_STORE = new BusinessEnum("convenience_store", R.string.convenience_store, false);
    public static final BusinessEnum DESIGN_OFFICE = new BusinessEnum("design_office", R.string.design_office, false);
    public static final BusinessEnum EDUCATION = new BusinessEnum("education", R.string.education, false);
    /**
     * The constant name differs from its key: this entry's key is "electrical_installer".
     */
    public static final BusinessEnum ELECTRICIAN = new BusinessEnum("electrical_installer", R.string.electrical_installer, false);
    public static final BusinessEnum ELECTRICAL_WHOLESALER = new BusinessEnum("electrical_wholesaler", R.string.electrical_wholesaler, false);
    public static final BusinessEnum FINANCE_INSURANCE = new BusinessEnum("finance_insurance", R.string.finance_insurance, false);
    public static final BusinessEnum FOOD_INDUSTRY = new BusinessEnum("food_industry", R.string.food_industry, false);
    public static final BusinessEnum FOOD_RETAIL = new BusinessEnum("food_retail", R.string.food_retail, false);
    public static final BusinessEnum GAS_STATION = new BusinessEnum("gas_station", R.string.gas_station, false);
    public static final BusinessEnum HOTEL_ACCOMMODATION = new BusinessEnum("hotel_accommodation", R.string.hotel_accommodation, false);
    public static final BusinessEnum MANUFACTURING = new BusinessEnum("manufacturing", R.string.manufacturing, false);
    public static final BusinessEnum METAL_INDUSTRY = new BusinessEnum("metal_industry", R.string.metal_industry, false);
    public static final BusinessEnum NON_FOOD_RETAIL = new BusinessEnum("non_food_retail", R.string.non_food_retail, false);
    public static final BusinessEnum PLANT_CULTURE = new BusinessEnum("plant_culture", R.string.plant_culture, false);
    public static final BusinessEnum PUBLIC_ADMINISTRATION = new BusinessEnum("public_administration", R.string.public_administration, false);
    /**
     * Despite its name, this entry uses the key and string "restaurant_bar", and it is separate
     * from HOTEL_ACCOMMODATION.
     */
    public static final BusinessEnum HOTEL = new BusinessEnum("restaurant_bar", R.string.restaurant_bar, false);
    public static final BusinessEnum SERVICE_ACTIVITY = new BusinessEnum("services_activity", R.string.services_activity, false);
    public static final BusinessEnum HEALTH = new BusinessEnum("health", R.string.health, false);
    /**
     * The only constant with requiresInput set to true, and one of the two constants missing from
     * values.
     */
    public static final BusinessEnum OTHER = new BusinessEnum("other_sector", R.string.other_sector, true);
    /**
     * Holds 24 entries, the 26 declared constants minus SELECTOR and OTHER.
     */
    public static final BusinessEnum[] values = new BusinessEnum[]{AGRICULTURE, ANIMAL_BREEDING, ART_SHOW_RECREATION, BAKERIE, BEVERAGE_MANUFACTURING, BUTCHERY,
            CONVENIENCE_STORE, DESIGN_OFFICE, EDUCATION, ELECTRICIAN, ELECTRICAL_WHOLESALER,
            FINANCE_INSURANCE, FOOD_INDUSTRY, FOOD_RETAIL, GAS_STATION, HOTEL_ACCOMMODATION,
            MANUFACTURING, METAL_INDUSTRY,NON_FOOD_RETAIL,PLANT_CULTURE,
            PUBLIC_ADMINISTRATION, HOTEL, SERVICE_ACTIVITY, HEALTH};

    private final boolean requiresInput;

    /**
     * Neither this class nor UserInfoEnum overrides equals, so two instances with the same wsKey
     * compare unequal; match on wsKey or use the shared constants.
     */
    public BusinessEnum(String wsKey, int resId, boolean requiresInput) {
        super(wsKey, resId);
        this.requiresInput = requiresInput;
    }

    public boolean isRequiresInput() {
        return requiresInput;
    }
}
