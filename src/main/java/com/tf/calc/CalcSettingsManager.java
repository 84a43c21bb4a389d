package com.tf.calc;

import com.tf.common.debug.DebugFlags;
import com.tf.common.manager.HelpManager;
import com.tf.common.manager.PreferenceManager;
import com.tf.common.manager.ProfileListener;
import com.tf.common.util.Platform;
import com.tf.common.util.Profile;
import com.tf.io.XFile;

import java.io.File;

/**
 * This class manages the calc's profile such as loading in and saving out the INI file.
 */
public class CalcSettingsManager implements ProfileListener {

    private static final String INI_FILE_NAME = "calc.ini";           //$NON-NLS-1$
    
    /** The profile object for storing and loading the setting values. */
    private static Profile profile;
    
    
    /**
     * Returns the singleton PreferenceManager.
     * @return The singleton PreferenceManager.
     */
    public static PreferenceManager getPreferenceManager() {
        return PreferenceManager.getInstance();
    }
    
    /**
     * Returns the profile.
     * @return The profile.
     */
    public static Profile getProfile() {
        return profile;
    }
    
    /**
     * Does the final jobs.
     */
    public final void dispose() {
        // Restricted mode never creates the profile in load(), so nothing is saved or closed here
        // either.
        if (Platform.isRestrictedMode() == false)  {
            // Stores the current settings and saves.
            CalcPreferences.save();
            // The preferences are written and flushed into the profile before it is closed.
            profile.close();
            
            HelpManager.getInstance().removeProfileListener(this);
        }
    }

    /**
     * Inits the manager.
     */
    public void load() {
        if (Platform.isRestrictedMode() == false) {
            String iniFilePathname = HelpManager.getInstance().getConfigDirectory() + 
                                 File.separator + INI_FILE_NAME;
            XFile xfile = new XFile(iniFilePathname);
            String iniFileFilePath = xfile.getPath();
            
            if (DebugFlags.enabled)
                System.out.println("[CALC::Property] Init File >>  " + iniFileFilePath); //$NON-NLS-1$
            
            // Setups the profile.
            profile = new Profile(iniFileFilePath, "Calc"); //$NON-NLS-1$
            // The profile must be loaded and assigned before restoreSettings runs, because
            // CalcPreferences.load reads it through getProfile.
            profile.load();
            // Each call to load() registers this listener again, including calls made from
            // onProfileChanged.
            HelpManager.getInstance().addProfileListener(this);
            
            // Restores the old values.
            restoreSettings();
        }
    }

    /**
     * Retrieves the values from the profile.
     */
    private final void restoreSettings() {
        CalcPreferences.load();
    }
    
    public void onProfileChanged() {
        // A profile change creates a new Profile from the INI file and reloads every preference,
        // replacing the values held in memory.
        load();
        if (DebugFlags.enabled) {
            System.out.println("[CALC::Property] privateProfileChanged "); //$NON-NLS-1$
        }
    }
}
