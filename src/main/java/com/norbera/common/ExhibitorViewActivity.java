package com.norbera.common;

/** Shows one exhibitor. */
public class ExhibitorViewActivity extends SpeakerViewActivity {
}
