/*
 * Empty base class, with no fields or methods, for view models.
 */
package cn.drarorio.common.base;

public class BaseViewModel {
}
