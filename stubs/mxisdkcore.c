/*
 * Stand-in for the binder SDK's native core library (libmxisdkcore). The real core cannot be had
 * here; cyvevia.BinderSdkHolder only loads the library, and the Java stand-ins in stubs/ do the work.
 */
const char *mxisdkcore_name(void) { return "mxisdkcore stand-in"; }
