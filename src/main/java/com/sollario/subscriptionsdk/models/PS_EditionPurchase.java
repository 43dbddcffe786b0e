package com.sollario.subscriptionsdk.models;

/**
 * A single edition bought on its own, kept by edition guid.
 */
public class PS_EditionPurchase {
}
