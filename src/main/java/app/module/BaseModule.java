package app.module;

import android.content.Context;
import android.content.res.Resources;

import com.se.module.semodulemanager.parser.model.SEModuleInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import exceptions.ModuleInfoParseException;
import exceptions.ResourceNotFoundException;
import exceptions.ResourceParseException;
import com.google.gson.Gson;

/**
 * Base class of modules. Each module reads its information from the raw json resource
 * "&lt;name&gt;_module_info" and registers itself with the {@link ModuleManager}.
 */
public abstract class BaseModule {

    /**
     * the context for the module
     */
    public Context context;
    public ModuleRegistration registration;
    public ModuleActivation activation;
    // module information (loaded from json)
    public SEModuleInfo info;

    /**
     * Loads "<infoFileName>_module_info" from raw resources, then registers with the shared
     * manager unless this is the manager itself.
     */
    public BaseModule(Context context , String infoFileName) {
        this.context = context;
        this.registration = ModuleRegistration.UNREGISTERED;
        this.activation = ModuleActivation.DEACTIVATED;

        /*--- Get the info by parsing the module info file ---*/
        // package of the context
        String packageName = context.getPackageName();
        // generate the file name
        String id = infoFileName + "_module_info";
        String type = "raw";
        // get the file id
        int resourceId = context.getResources().getIdentifier(id, type, packageName);
        // getIdentifier returns 0 when no such resource exists, so fail before opening anything.
        if( resourceId == 0)
            throw sneakyThrow(new ResourceNotFoundException("file not found as a resource", ModuleManager.moduleName, "file id " + id + " in " + packageName, null));
        // parses its content
        try (Reader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resourceId), StandardCharsets.UTF_8));) {
            // read the whole file
            StringBuilder sb = new StringBuilder();
            // Reads in 8192-char chunks until read returns -1; a count of 0 appends nothing.
            char[] buffer = new char[8192];
            int cnt;
            while ((cnt = reader.read(buffer)) >= 0) {
                sb.append(buffer, 0, cnt);
            }
            String jsonString = sb.toString();
            try {
                Gson decoder = new Gson();
                // A null decode result falls back to the error module info, so info is never left
                // null here.
                SEModuleInfo decodedInfo = decoder.fromJson(jsonString, SEModuleInfo.class);
                if(decodedInfo == null) decodedInfo = SEModuleInfo.Companion.getErrorModuleInfo();
                this.info = decodedInfo;
            } catch (Exception e) {
                // Any decoding or cast failure is wrapped so the outer handler can add the
                // resource name.
                throw new ModuleInfoParseException("error during parsing json file", ModuleManager.moduleName, "", e);
            }
        } catch (ModuleInfoParseException e) {
            // Rewraps with the full resource name as context, keeping the inner exception as
            // cause.
            String name = context.getResources().getResourceName(resourceId);
            throw sneakyThrow(new ModuleInfoParseException("error during parsing json file",ModuleManager.moduleName, name, e));
        } catch (Resources.NotFoundException e) {
            throw sneakyThrow(new ResourceNotFoundException("file not found as a resource", ModuleManager.moduleName,  "file id " + resourceId, e));
        } catch (Exception e) {
            // Catches the remaining read or close failures; checked ones go out undeclared through
            // sneakyThrow.
            throw sneakyThrow(new ResourceParseException("unknown issue during resources parsing", ModuleManager.moduleName, "file id " + resourceId, e));
        }
        // register the module (only if not the module manager itself)
        if(this instanceof ModuleManager == false) {
            // Read once from the volatile field; a null value means no manager exists yet.
            ModuleManager moduleManager = ModuleManager.instance;
            // create the module manager on first use
            if (moduleManager == null) {
                // The lock is taken only after the null check, so the instance is checked
                // again inside and only one manager is built and stored.
                synchronized (ModuleManager.instanceLock) {
                    moduleManager = ModuleManager.instance;
                    if (moduleManager == null) {
                        moduleManager = new ModuleManager(this.context, ModuleManager.moduleFileName, null);
                        ModuleManager.instance = moduleManager;
                    }
                }
            }
            // Registers with the single manager left in instance.
            moduleManager.register(this);
        }
    }

    @Override
    public String toString() { return this.getClass().getName(); }

    // rethrows the given exception without declaring its type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so any Throwable leaves as itself; the
        // declared RuntimeException return lets callers write "throw".
        throw (T) thrown;
    }

}
