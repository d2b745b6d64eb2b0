/*
 * Checks that ClassMatcher.of matches a class when it is one of the given types or a subtype of
 * one, and that it does not match Object.
 */
package com.sybelix.core.data.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** ClassMatcher. */
class ClassMatcherJobTest
{
    @Test
    void classMatcherMatchesTypesAndSubtypes() {
        assertTrue(ClassMatcher.of(new Class<?>[] {Number.class}).matches(Integer.class));
        assertFalse(ClassMatcher.of(new Class<?>[] {Number.class}).matches(Object.class));
        ClassMatcher two = ClassMatcher.of(new Class<?>[] {String.class, Number.class});
        assertTrue(two.matches(Long.class) && two.matches(String.class));
        assertFalse(two.matches(Object.class));
        // A null or empty type array gives a matcher that matches nothing, not even Object.
        assertFalse(ClassMatcher.of(null).matches(Object.class) || ClassMatcher.of(new Class<?>[0]).matches(Object.class));
    }
}
