// Stand-in for the binder SDK tracer's log levels, most severe first after Off.
package com.belrazo.mxtracer;

public enum MXLogLevel {Off, Error, Warn, Info}
