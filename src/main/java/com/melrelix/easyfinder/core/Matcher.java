package com.melrelix.easyfinder.core;

/**
 * charIndex in matchesAt is a long and must be narrowed to int before indexing a String.
 */
public interface Matcher
{
    int getPriority();

    /**
     * 判断短信命令是否跟设置好的安全码一致
     * 
     * @param messageBody
     *            短信内容
     * @param securityCode
     *            安全码
     */
    boolean matches(String messageBody, String securityCode);

    /**
     * 判断短信命令的初始匹配度
     * 
     * @param messageBody
     *            短信内容
     * @param securityCode
     *            安全码
     */
    boolean matchesAt(long charIndex, String messageBody, String securityCode);
}
