/*
 * Declares FirestoreListener as a class with no body or members.
 */
package com.telderex.holy_owly.modules.firestoreModule

class FirestoreListener
