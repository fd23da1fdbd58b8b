# Builds the native library JATLOM (on Linux, against the OLE Automation stand-in in stubs/) and the
# test type libraries. Maven runs both targets; JAVA_HOME names the JDK whose JNI headers are used.
JAVA_HOME ?= $(shell dirname $$(dirname $$(readlink -f $$(which javac))))
NATIVE = target/native
TLB = target/tlb
SOURCES = $(wildcard src/main/native/*.cpp stubs/*.cpp)

.PHONY: native tlb

native: $(NATIVE)/libJATLOM.so

$(NATIVE)/libJATLOM.so: $(SOURCES) $(wildcard stubs/include/*.h) $(NATIVE)/include/au_com_quararia_jatlom_ITypeLib.h
	g++ -shared -fPIC -O2 -Wall -I stubs/include -I $(NATIVE)/include -I $(JAVA_HOME)/include -I $(JAVA_HOME)/include/linux -o $@ $(SOURCES)

# stdole2 comes first: the other libraries import it from the same folder.
tlb: $(TLB)/stdole2.tlb $(patsubst src/test/idl/%.idl,$(TLB)/%.tlb,$(wildcard src/test/idl/*.idl))

$(TLB)/stdole2.tlb: src/test/idl/stdole2.idl
	mkdir -p $(TLB)
	x86_64-w64-mingw32-widl -t -o $@ $<

$(TLB)/%.tlb: src/test/idl/%.idl $(TLB)/stdole2.tlb
	x86_64-w64-mingw32-widl -t -L $(TLB) -o $@ $<
