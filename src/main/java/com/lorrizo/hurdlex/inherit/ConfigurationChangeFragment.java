package com.lorrizo.hurdlex.inherit;

/**
 * Marker interface for fragments that take part in configuration change handling.
 */
public interface ConfigurationChangeFragment {}
