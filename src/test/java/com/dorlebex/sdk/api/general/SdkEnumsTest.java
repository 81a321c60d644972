/*
 * Checks that ContentType, HtmlType and StorageLife each map every constant to a value and back to
 * the same constant. It also checks that ContentType.NONE maps to -1.
 */
package com.dorlebex.sdk.api.general;

import static org.junit.Assert.assertEquals;

import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.HtmlType;
import com.dorlebex.sdk.api.general.utils.StorageLife;

import org.junit.Test;

public class SdkEnumsTest {

    @Test
    public void typesTurnIntoValuesAndBack() {
        assertEquals(-1, ContentType.getValueFromType(ContentType.NONE));
        // Iterating values() covers every constant, so two constants sharing one value would fail
        // this round trip for at least one of them.
        for (ContentType type : ContentType.values()) {
            assertEquals(type, ContentType.getTypeByValue(ContentType.getValueFromType(type)));
        }
        for (HtmlType type : HtmlType.values()) {
            assertEquals(type, HtmlType.getTypeByValue(HtmlType.getValueFromType(type)));
        }
        for (StorageLife type : StorageLife.values()) {
            assertEquals(type, StorageLife.getTypeByValue(StorageLife.getValueFromType(type)));
        }
    }
}
