package com.zalrilio.hotel.event;

/**
 * Base of EventMessage: an integer id and an optional payload.
 */
public class event {

	public int id;
	public Object data;

	public event() {
	}

	public event(int id) {
		this.id = id;
	}

	public event(int id, Object data) {
		this.id = id;
		this.data = data;
	}
}
