package com.selveren.documentscanlib;

/**
 * Types of flashes in mobile devices.
 * OFF:   Flash device turned off
 * ON:    Flash enabled in all cases
 * AUTO:  Flash enabled based on light conditions
 * TORCH: Flash device keeps on as light device.
 */
public enum FlashMode {
    /**
     * Values passed to DocumentScannerPreview.enableFlash.
     */
    FLASH_MODE_ON,
    FLASH_MODE_OFF,
    FLASH_MODE_AUTO,
    FLASH_MODE_TORCH
}
