/*
 * Catalogues group icons and turns them into Android drawables. Each icon pairs a current picto id
 * with a legacy id. Two static lists hold the catalogue: values_custom is an ordered subset, and
 * values is the full list that lookups search. fromPictoId searches values by current id, then by
 * legacy id, and otherwise creates and appends a new icon, so a later lookup of that id returns
 * the same instance. resolveDrawable finds a drawable resource id by the lower-cased picto id,
 * caches it in the instance, and falls back to DEFAULT's drawable.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.fenvozo.smartlink.R;

import java.util.ArrayList;
import java.util.List;

public class GroupIcon {

    public static final GroupIcon AIR_CONDITIONER = new GroupIcon("E717","airConditioner");
    public static final GroupIcon AIR_CONDITIONING = new GroupIcon("E717","airConditioning");
    public static final GroupIcon AIR_CONDITIONING_COLD_COOLING = new GroupIcon("E717","airConditioningColdCooling");
    public static final GroupIcon AIR_CONDITIONING_HOT_HEATING = new GroupIcon("E718","airconditionninghotheating");
    public static final GroupIcon SWIMMING_POOL = new GroupIcon("E741","buildingSwimmingPool");

    /**
     * DEFAULT is built with an explicit drawable and tint, so resolveDrawable returns its resource
     * at once without a name lookup; every other icon falls back to it.
     */
    public static final GroupIcon DEFAULT = new GroupIcon("E86C","default", R.drawable.e86c, 0xFF333333);
    public static final GroupIcon ELECTRICAL_METER = new GroupIcon("E881","electricalMeter");
    public static final GroupIcon ELECTRICAL_PLUG = new GroupIcon("E770","electricalPlug");
    public static final GroupIcon ELEC_VEHICLE = new GroupIcon("E777","electricalVehicle");
    public static final GroupIcon BOILER = new GroupIcon("E7D4","houseBoiler");
    public static final GroupIcon COOKTOP = new GroupIcon("E7D6","houseCookTop");
    public static final GroupIcon FLOOR_HEATING = new GroupIcon("E7DE","houseFloorHeating");
    public static final GroupIcon COLD_CHAMBER = new GroupIcon("E8AF","houseFreezer");
    public static final GroupIcon OUTDOOR = new GroupIcon("E7E5","houseGarden");
    public static final GroupIcon HOT_WATER = new GroupIcon("E7F9","houseHeaterElectric");
    public static final GroupIcon MICROWAVE = new GroupIcon("E7EC","houseOvenMicrowaves");
    public static final GroupIcon HEATING = new GroupIcon("E7EE","houseRadiator");
    public static final GroupIcon WASHING_MACHINE = new GroupIcon("E7F8","houseWashingMachine");
    public static final GroupIcon HEATER_SOLAR = new GroupIcon("E7FA","houseWaterHeaterSolar");
    public static final GroupIcon INDOOR = new GroupIcon("E706","indoor");
    public static final GroupIcon INTERNET = new GroupIcon("E804","internetConnection");
    public static final GroupIcon LIGHT = new GroupIcon("E816","light");
    public static final GroupIcon LIGHTING = new GroupIcon("E818","lighting");
    public static final GroupIcon MEASUREMENT = new GroupIcon("E82F","measurement");
    public static final GroupIcon OVEN = new GroupIcon("E7ED","oven");
    public static final GroupIcon WISER_ONE = new GroupIcon("E923","SEAppIconWiserOne");
    public static final GroupIcon SOLAR_PANEL = new GroupIcon("E8A8","SolarPanel2");
    public static final GroupIcon TUMBLE_DRYER = new GroupIcon("E7F7","tumbleDrier");
    public static final GroupIcon VENTILATION = new GroupIcon("E8BE","ventilationHigh");
    /**
     * From here on the legacy id equals the picto id, so the legacy pass in fromPictoId finds the
     * same constant as the picto id pass, only with exact case.
     */
    public static final GroupIcon POSITIVE_CHAMBER = new GroupIcon("E8B0","E8B0");
    public static final GroupIcon FRIDGE = new GroupIcon("E7EF","E7EF");
    public static final GroupIcon HEAT_PUMP = new GroupIcon("E719","E719");
    public static final GroupIcon FREEZER = new GroupIcon("E7DF","E7DF");
    public static final GroupIcon AIR_CON_OLD = new GroupIcon("E719","E719");
    public static final GroupIcon IRRIGATION = new GroupIcon("E7CA","E7CA");
    public static final GroupIcon DISHWASHER = new GroupIcon("E7DA","E7DA");
    public static final GroupIcon GENERAL = new GroupIcon("E87A","E87A");
    public static final GroupIcon MACHINE = new GroupIcon("E88C","E88C");
    public static final GroupIcon MOTOR = new GroupIcon("E889","E889");
    public static final GroupIcon IT = new GroupIcon("E80B","E80B");
    public static final GroupIcon COMPUTER = new GroupIcon("E80A","E80A");
    public static final GroupIcon CAMERA = new GroupIcon("E882","E882");
    public static final GroupIcon TEMPERATURE = new GroupIcon("E8B2","E8B2");
    public static final GroupIcon SHUTTER = new GroupIcon("E7F2","E7F2");
    public static final GroupIcon EMERGENCY_LIGHT = new GroupIcon("E829","E829");

    /**
     * An ordered subset of the icons; fromPictoId never reads or adds to this list.
     */
    public final static List<GroupIcon> values_custom = new ArrayList<>();
    /**
     * A mutable list whose order sets match priority in fromPictoId; it grows each time an unknown
     * id is looked up.
     */
    public final static List<GroupIcon> values;

    static{
        values_custom.add(MEASUREMENT);
        values_custom.add(ELECTRICAL_METER);
        values_custom.add(DEFAULT);
        values_custom.add(VENTILATION);
        values_custom.add(MACHINE);
        values_custom.add(BOILER);
        values_custom.add(LIGHTING);
        values_custom.add(ELECTRICAL_PLUG);
        values_custom.add(HEAT_PUMP);
        values_custom.add(AIR_CONDITIONING);
        values_custom.add(TEMPERATURE);
        values_custom.add(SHUTTER);
        values_custom.add(HOT_WATER);
        values_custom.add(COLD_CHAMBER);
        values_custom.add(FREEZER);
        values_custom.add(COOKTOP);
        values_custom.add(OVEN);
        values_custom.add(DISHWASHER);
        values_custom.add(WASHING_MACHINE);
        values_custom.add(IT);
        values_custom.add(COMPUTER);
        values_custom.add(CAMERA);
        values_custom.add(IRRIGATION);
        values_custom.add(ELEC_VEHICLE);
        values_custom.add(SWIMMING_POOL);
        values_custom.add(EMERGENCY_LIGHT);

        values = new ArrayList<>();
        values.add(AIR_CONDITIONER);
        values.add(AIR_CONDITIONING);
        values.add(AIR_CONDITIONING_COLD_COOLING);
        values.add(AIR_CONDITIONING_HOT_HEATING);
        values.add(SWIMMING_POOL);
        values.add(DEFAULT);
        values.add(ELECTRICAL_METER);
        values.add(ELECTRICAL_PLUG);
        values.add(ELEC_VEHICLE);
        values.add(BOILER);
        values.add(COOKTOP);
        values.add(FLOOR_HEATING);
        values.add(COLD_CHAMBER);
        values.add(OUTDOOR);
        values.add(HOT_WATER);
        values.add(MICROWAVE);
        values.add(HEATING);
        values.add(WASHING_MACHINE);
        values.add(HEATER_SOLAR);
        values.add(INDOOR);
        values.add(INTERNET);
        values.add(LIGHT);
        values.add(LIGHTING);
        values.add(MEASUREMENT);
        values.add(OVEN);
        values.add(WISER_ONE);
        values.add(SOLAR_PANEL);
        values.add(TUMBLE_DRYER);
        values.add(VENTILATION);
        values.add(POSITIVE_CHAMBER);
        values.add(FRIDGE);
        values.add(HEAT_PUMP);
        values.add(FREEZER);
        values.add(AIR_CON_OLD);
        values.add(IRRIGATION);
        values.add(DISHWASHER);
        values.add(GENERAL);
        values.add(MACHINE);
        values.add(MOTOR);
        values.add(IT);
        values.add(COMPUTER);
        values.add(CAMERA);
        values.add(TEMPERATURE);
        values.add(SHUTTER);
    }

    public static GroupIcon fromPictoId(final String pictoId) {
        // TextUtils.isEmpty is true for both null and "", so either one yields DEFAULT without
        // touching the lists.
        if(TextUtils.isEmpty(pictoId))
            return DEFAULT;
        // The first pass ignores case and returns the earliest match, so "e717" returns
        // AIR_CONDITIONER, not AIR_CONDITIONING or AIR_CONDITIONING_COLD_COOLING, which share that
        // id.
        for(final GroupIcon icon : values)
            if(icon.getPictoId().equalsIgnoreCase(pictoId))
                return icon;
        // The second pass needs an exact match, so "houseBoiler" returns BOILER but "houseboiler"
        // falls through to creating a new icon.
        for(final GroupIcon icon : values)
            if(icon.legacyPictoId.equals(pictoId))
                return icon;
        // Unknown id: register a new icon for it
        final GroupIcon icon = new GroupIcon(pictoId, pictoId);
        // The new icon uses the id as both picto and legacy id, with no cached drawable. A second
        // call with the same id hits the first pass and gets this instance back.
        values.add(icon);
        return icon;
    }

    private final String pictoId;
    private final String legacyPictoId;
    /**
     * pictoRes stays -1 until resolveDrawable caches a positive resource id; tint starts at the
     * same grey that DEFAULT uses.
     */
    private int pictoRes, tint;

    public GroupIcon(String pictoId, String legacyPictoId) {
        this.pictoId = pictoId;
        this.legacyPictoId = legacyPictoId;
        pictoRes = -1;
        tint = 0xFF333333;
    }

    public GroupIcon(String pictoId, String legacyPictoId, int pictoRes, int tint) {
        this.pictoId = pictoId;
        this.legacyPictoId = legacyPictoId;
        this.pictoRes = pictoRes;
        this.tint = tint;
    }

    public int resolveDrawable(Context context) {
        // A positive cached id short-circuits the resource lookup on repeat calls.
        if (pictoRes > 0) {
            return pictoRes;
        } else {
            // getIdentifier returns 0 when no drawable has that name. Lower-casing turns "E86C"
            // into "e86c", the same form as DEFAULT's R.drawable.e86c.
            final int resId = context.getResources().getIdentifier(pictoId.toLowerCase(), "drawable", context.getPackageName());
            try {
                final TypedValue value = new TypedValue();
                // getValue throws Resources.NotFoundException for an id with no resource,
                // including 0, which sends control to the fallback.
                context.getResources().getValue(resId, value, true);
                // Only positive ids are cached, so an icon without a drawable repeats the lookup
                // on every call.
                if (resId > 0) {
                    pictoRes = resId;
                    return resId;
                }
            } catch (Resources.NotFoundException e) {
                // no drawable for this id, fall back to the default icon
            }
            // DEFAULT has a positive pictoRes, so this recursion returns at its first check and
            // cannot loop.
            return DEFAULT.resolveDrawable(context);
        }
    }
    public String getPictoId(){
        return pictoId;
    }

    public String getPictoIdText() {
        return pictoId;
    }
}
