/*
 * Checkbox that writes its selected state to one Configuration key, and logs it, each time it
 * fires an action event.
 */
package me.Smc.oo.frame.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JCheckBox;

import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Log;

public class SavingCheckbox extends JCheckBox {
    private static final long serialVersionUID = -3458427210291864512L;

    private Configuration config;
    private String key;

    // create a new component with its value saved
    public SavingCheckbox(Configuration config, String key) {
        this.config = config;
        this.key = key;
        // The key is only written on action events; the constructor never reads it, so the caller
        // must set the initial selection.
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
    }

    // save the component's value
    public void save() {
        Log.logger.log(Level.INFO, "Set " + this.key + " to " + this.isSelected() + ".");
        this.config.writeValue(this.key, this.isSelected());
    }
}
