/*
 * Bare holder for one wealth amount stored as a double.
 */
package cn.drarorio.model;

public class MyWealth{
    public double wealth;
}
