package nl.ixvodex.util;
