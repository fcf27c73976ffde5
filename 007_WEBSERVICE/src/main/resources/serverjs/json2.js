/*
 * JSON support for the web service's script host (Script.java loads this file first).
 * The Rhino engine the service is built with (1.7.15) has a built-in JSON object, which
 * servicefunctions.js uses as it is, so nothing is added here.
 */
