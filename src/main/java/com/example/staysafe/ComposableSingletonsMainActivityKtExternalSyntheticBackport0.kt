/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package com.example.staysafe

public class ComposableSingletonsMainActivityKtExternalSyntheticBackport0 {
}
