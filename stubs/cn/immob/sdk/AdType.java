// Stands in for the Limei (immob) ad SDK's AdType.
package cn.immob.sdk;

public enum AdType {
	WALL
}
