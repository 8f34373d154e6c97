package app.module;

import android.content.Context;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Module manager: keeps the registered modules. A single instance is shared by all modules.
 */
public final class ModuleManager extends BaseModule {

    /*--- Singleton implementation ---*/

    public static volatile ModuleManager instance;
    /**
     * Shared monitor guarding creation of the singleton manager.
     */
    public static final InstanceLock instanceLock = new InstanceLock(null);

    public static final class InstanceLock {
        public InstanceLock(DefaultConstructorMarker marker) {
        }
    } //SYNCHRONIZED OBJECT


    /**
     * Registers a module and returns its registration state
     */
    public final ModuleRegistration register(BaseModule module) {
        // Registration can be done only if the module is unregistered. If it isn't unregistered then no operations are needed
        if(module.registration == ModuleRegistration.UNREGISTERED) {
            // register the module
            module.registration = ModuleRegistration.REGISTERED;
            // add it to the module manager database
            String name = module.info.getName();
            // Keys on the info name; a second module with the same name replaces the earlier map
            // entry.
            modules.put(name , module);
        }
        // Returns REGISTERED whether this call or an earlier one did the registration.
        return module.registration;
    }


    /**
     * create the module manager itself
     */
    public ModuleManager(Context context , String filename, DefaultConstructorMarker marker) {
        // Runs the BaseModule constructor, which skips self-registration for a manager, so the
        // manager registers itself below.
        super(context ,filename);
        // self registrate and activate
        this.registration = ModuleRegistration.UNREGISTERED; //need to register itself
        this.activation = ModuleActivation.ACTIVATED;
        // Adds the manager to its own modules map under its info name.
        this.register(this);
    }

    /**
     * the name of the module manager itself
     */
    static final String moduleFileName = "semodulemanager";

    /**
     * the name reported in module errors
     */
    static final String moduleName = "Android Module Manager";

    /**
     * The registered modules. Keys are the names of the SE modules, values are the modules
     */
    public final HashMap<String , BaseModule> modules = new HashMap();



}
