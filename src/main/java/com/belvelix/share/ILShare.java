/*
 * Strategy interface that every share target implements.
 */
package com.belvelix.share;

import com.belvelix.entry.ILEntry;

import java.util.List;

public interface ILShare {

   void shareFiles(List<ILEntry> entryList);
   
}
