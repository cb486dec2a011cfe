/*
 * Base for string drop-down lists that persist their choice under one Configuration key; each
 * subclass decides in save what is written, and save runs on every action event.
 */
package me.Smc.oo.frame.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;

import me.Smc.oo.storage.Configuration;

public abstract class SavingCombobox extends JComboBox<String> {
    private static final long serialVersionUID = -4944343738887615628L;

    /**
     * Protected so that the subclass's save can reach the configuration and key.
     */
    protected Configuration config;
    protected String key;

    // create a new component with its value saved
    public SavingCombobox(Configuration config, String key, List<String> list) {
        // The list is copied into a new array, so later changes to the list do not change the
        // items.
        super(list.toArray(new String[0]));
        this.config = config;
        this.key = key;
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
    }

    // save the component's value
    public abstract void save();
}
