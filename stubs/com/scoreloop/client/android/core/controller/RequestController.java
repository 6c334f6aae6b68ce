// Stand-in for the Scoreloop SDK's request: what the callbacks hand over.
package com.scoreloop.client.android.core.controller;

public class RequestController {
}
