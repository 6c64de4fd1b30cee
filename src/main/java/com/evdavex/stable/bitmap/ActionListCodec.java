/*
 * Decodes the "actionlist" array of a V8 argument object into Java arrays and returns them in a
 * map. decodeActionList takes the first five sub-arrays through splitArrays, and loadBuffers reads
 * each one into a static buffer. buildResult lists the five buffers plus an entry count, and
 * wrapActionList stores that list under "actionlist". The static buffers are shared by every call,
 * and the returned list refers to the arrays held in those fields, not to copies made here. All V8
 * handles, the argument object included, are closed whether decoding succeeds or not.
 */
package com.evdavex.stable.bitmap;

import com.evdavex.stable.event.V8Utils;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for decoding the action-list payload coming from JavaScript.
 */
public class ActionListCodec {

  /**
   * Each buffer starts at length 10, is handed to readTypedArray as the target, and is replaced by
   * whatever array that call returns.
   */
  private static int[] typeCodes = new int[10];
  private static double[] doubleValues = new double[10];
  private static boolean[] boolValues = new boolean[10];
  private static String[] stringValues = new String[10];
  private static int[] intValues = new int[10];


  private static int loadBuffers(final V8Array[] actionList) {
    // The second argument goes with the element type: both int buffers pass 1.
    typeCodes = (int[]) V8Utils.readTypedArray(actionList[0],  1, typeCodes);
    doubleValues = (double[]) V8Utils.readTypedArray(actionList[1],2, doubleValues);
    boolValues = (boolean[]) V8Utils.readTypedArray(actionList[2],3, boolValues);
    stringValues = (String[]) V8Utils.readTypedArray(actionList[3],4, stringValues);
    intValues = (int[]) V8Utils.readTypedArray(actionList[4],1, intValues);
    // The count comes from the first sub-array's length, not from the buffers, which may be longer
    // than the data.
    return actionList[0].length();
  }


  /**
   * Decode the action-list payload taken directly from the V8 runtime.
   *
   * @param v8Object the argument object containing the key {@code "actionlist"}
   * @return the decoded stream map ({@code "actionlist"}),
   * or {@code null} when the payload cannot be decoded
   */
  public static Map<String, Object> decodeActionList(final V8Object v8Object) {
    V8Array array = v8Object.getArray("actionlist");
    V8Array[] actionList = splitArrays(array);
    try {
      int indexBuffer = loadBuffers(actionList);
      List<Object> decodedList = buildResult(indexBuffer);
      return wrapActionList(decodedList);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      // Closing in finally frees the handles even when reading throws. The caller's object is
      // closed as well, so it must not be used after this call.
      closeArrays(actionList);
      array.close();
      v8Object.close();
    }
  }

  private static List<Object> buildResult(final int indexBuffer) {
    List<Object> decodedList = new ArrayList<>();
    decodedList.add(typeCodes);
    decodedList.add(doubleValues);
    decodedList.add(boolValues);
    decodedList.add(stringValues);
    decodedList.add(intValues);
    decodedList.add(indexBuffer);
    return decodedList;
  }

  private static Map<String, Object> wrapActionList(final List<Object> decodedList) {
    Map<String, Object> argsMap = new HashMap<>();
    argsMap.put("actionlist", decodedList);
    return argsMap;
  }

  private static V8Array[] splitArrays(final V8Array array) {
    V8Array buffers[] = new V8Array[5];
    // Expects at least five entries, in the fixed order the buffers are loaded.
    for (int i = 0; i < 5; i++) {
      buffers[i] = array.getArray(i);
    }
    return buffers;
  }

  private static void closeArrays(final V8Array[] buffers) {
    for (V8Array buffer : buffers)
      buffer.close();
  }

}
