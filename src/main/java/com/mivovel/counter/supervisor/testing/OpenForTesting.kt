package com.mivovel.counter.supervisor.testing

/**
 * Marks classes that tests may extend; it has an effect only with the all-open compiler plugin.
 */
@Target(AnnotationTarget.CLASS)
annotation class OpenForTesting
