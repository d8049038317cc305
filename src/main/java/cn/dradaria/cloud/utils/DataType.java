/*
 * Lists five value kinds as plain enum constants with no fields or behavior.
 */
package cn.dradaria.cloud.utils;

public enum  DataType {
    String,Integer,Long,Boolean,Binary
}
