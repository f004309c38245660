package com.elnobex.app.modules.smartphone.form.events;

/**
 * The send button of a form was pressed with every required field filled.
 */
public class OnButtonSendClickedEvent {
}
