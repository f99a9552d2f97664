package com.e3.manager;

/**
 * 插件管理. This tree has no plugins; the manager only stands in E3Server.
 */
public class PluginManager {
}
