// Stand-in for Firebase's entry point, which no registry here serves: it only carries the
// extension properties of the services this app uses (see FirebaseStorage.kt).
package com.google.firebase.ktx

object Firebase
