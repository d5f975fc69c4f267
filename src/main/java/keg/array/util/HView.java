package keg.array.util;

/**
 * Field type of the mouse listeners; nothing calls it.
 */
public interface HView {
}
