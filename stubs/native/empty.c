/* Empty stand-in for the Unity player's native libraries (libmain.so, libunity.so): the build
 * compiles it so that System.loadLibrary finds them under Robolectric. */
