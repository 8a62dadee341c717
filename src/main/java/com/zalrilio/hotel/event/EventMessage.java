/*
 * An EventBus message whose constructors pass an id and an optional object to the event
 * superclass.
 */
package com.zalrilio.hotel.event;

/**
 * EventBus传递的Event
 * 
 */
public class EventMessage extends event {

	public EventMessage() {
		super();
	}

	public EventMessage(int id) {
		super(id);
	}
	
	public EventMessage(int id, Object obj) {
		super(id, obj);
	}

}
