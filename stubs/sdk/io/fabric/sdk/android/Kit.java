// Stand-in for Fabric Kit: a component Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
