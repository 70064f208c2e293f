// Stand-in for the sign-in service's connection result.
package common;

public class ConnectionResult {
}
