package com.garrilix.common.event;

/** An awaited screen (ad, guide) has handed control back to the page. */
public class ContinueStateEvent {
}
