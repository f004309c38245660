package com.elnobex.app.services.events;

/**
 * Asks the activity to open the drawer that lists the modules.
 */
public class OpenDrawerEvent {
}
